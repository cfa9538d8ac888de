/*
 * Carries paging parameters (current page, page size, total record count) and exposes them per
 * thread. Every constructor stores the new instance in a thread-local, so the most recently built
 * instance on a thread is what getCurrentPageInfo returns, and a thread with none gets the shared
 * DEF_NONE_PAGED. A record count of NEED_COUNT marks that the total still has to be queried. An
 * immutable instance ignores every setter, which keeps the shared default unchanged.
 */
package com.callaria.component.pagination;

public class PageInfoWrapper {
    private static ThreadLocal pageInfoHolder = new ThreadLocal();
    public static final int NONE_PAGED = Integer.MAX_VALUE - 100;
    public static final int NEED_COUNT = -1;
    /**
     * Built with page 0, page size NONE_PAGED and immutable set; being a constructor call, it also
     * becomes the current instance of the thread that initializes the class, which works because
     * pageInfoHolder is initialized first.
     */
    public static final PageInfoWrapper DEF_NONE_PAGED = new PageInfoWrapper(0, NONE_PAGED, NEED_COUNT, true);
    /**
     * Read only by the no-argument constructor, so a change affects only instances built
     * afterwards.
     */
    private static int defaultPageSize = 20;
    private int pageSize;
    private int curPage;
    private int recordCount = NEED_COUNT;//-1表示未决定，需要查询总记录数和填充
    private boolean immutable = false;

    public PageInfoWrapper() {
        this(0, defaultPageSize, NEED_COUNT, false);
    }

    public PageInfoWrapper(int curPage, int pageSize) {
        this(curPage, pageSize, NEED_COUNT, false);
    }

    public PageInfoWrapper(int curPage, int pageSize, int recordCount) {
        this(curPage, pageSize, recordCount, false);
    }

    private PageInfoWrapper(int curPage, int pageSize, int recordCount, boolean immutable) {
        this.curPage = curPage;
        this.pageSize = pageSize;
        this.recordCount = recordCount;
        this.immutable = immutable;
        pageInfoHolder.set(this);
    }

    public boolean isNeedCount() {
        return (recordCount == NEED_COUNT);
    }

    /**
     * 设置为需要查询总记录数，相反的方法为{@link #setRecordCount(int)}，用于设置已知的总记录数
     *
     * @param needCount 是否需要查询总记录数
     */
    public void setNeedCount(boolean needCount) {
        // The shared default keeps counting for every thread.
        if (immutable) return;
        // true resets to NEED_COUNT; false turns a pending count into 0 but keeps a count that is
        // already known.
        if (needCount) {
            recordCount = NEED_COUNT;
        } else if (recordCount == NEED_COUNT) {
            recordCount = 0;
        }
    }

    /**
     * 获取已查询到或者将要查询的总记录数，该值可能是初始设置值。
     *
     * @return 已查询到或者将要查询的总记录数，该值可能是初始设置值。
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * 设置已知的总记录数，相反的设置方法是{@link #setNeedCount(boolean)}
     *
     * @param recordCount 总记录数
     */
    public void setRecordCount(int recordCount) {
        if (immutable) return;
        this.recordCount = recordCount;
    }

    /**
     * 设置分页参数的默认pageSize，无参构造的分页参数将使用该值作为pageSize
     *
     * @param dfs 默认页大小
     */
    public static void setDefaultPageSize(int dfs) {
        defaultPageSize = dfs;
    }


    /**
     * 获取当前线程中分页参数，如果没有设置，则返回默认的分页参数{@link #DEF_NONE_PAGED}
     *
     * @return 当前线程中分页参数，如果没有设置，则返回默认的分页参数{@link #DEF_NONE_PAGED}
     */
    public static PageInfoWrapper getCurrentPageInfo() {
        PageInfoWrapper page = (PageInfoWrapper) pageInfoHolder.get();
        if (page == null)
            return DEF_NONE_PAGED;
        else
            return page;
    }

    /**
     * 获取当前页号
     *
     * @return 当前页号
     */
    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        if (immutable) return;
        this.curPage = curPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        if (immutable) return;
        this.pageSize = pageSize;
    }

    /**
     * 设置起始试图索引值，注意，必须首先设置正确页面大小{@link #setPageSize(int) }才能设置试图索引，
     * 否则抛出运行异常
     *
     * @param start 开始试图索引
     * @throws RuntimeException 没有设置正确的页面大小
     */
    public void setStart(int start) {
        if (pageSize < 1)
            throw new RuntimeException("请首先设置pageSize！");
        if (immutable) return;
        // Converts a row offset to a page number by integer division, e.g. start 45 with size 20
        // gives page 2.
        this.curPage = start / pageSize;
    }
}
