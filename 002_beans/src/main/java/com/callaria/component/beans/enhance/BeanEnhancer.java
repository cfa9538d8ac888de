/*
 * Base cglib callback that sends each proxied call first to a subclass hook, then to the wrapped
 * bean, and last to the enhancer itself. BeanEnhancerFactory sets the bean once before it builds
 * the proxy.
 */
package com.callaria.component.beans.enhance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * Bean增强器
 * 用来对被增强的Bean行为进行拦截、拓展
 */
public abstract class BeanEnhancer implements MethodInterceptor {
	/**
	 * 此常量主要是用来规避null，表示自定义拦截没有处理该方法调用
	 */
	protected static final Object NULL = new Object();
	/**
	 * 被增强的java Bean
	 */
	private Object enhancedBean;

	public Object getEnhancedBean() {
		return enhancedBean;
	}
	/**
	 * 当配置此bean的时候，只能设置一次，否则会抛出异常
	 */
	void setEnhancedBean(Object enhancedBean) {
		if (this.enhancedBean != null)
			throw new RuntimeException("enhancedBean已经被设置，运行过程中不允许改变！");
		this.enhancedBean = enhancedBean;
	}

	/**
	 * Subclasses override this hook; returning NULL means the call was not handled and passes on
	 * to the bean.
	 */
	protected Object intercept(MethodProxy methodProxy, Method method, Object[] args) throws Throwable {
		return NULL;
	}
	/**
	 * 增强器的核心方法实现，
	 * 此方法会先使用用户的自定义的实现，没有就会执行当前的被增强的类的方法
	 */
    public final Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
        Object result = NULL;
        try {
           result = intercept(methodProxy, method, args);
           if (result != NULL)
        	   return result;
        }
        catch (Throwable e) {
        	// Hook failures of the types listed in judgeException are swallowed so the call falls
        	// through to the bean; any other throwable propagates.
        	judgeException(e);
        }
        try {
        	return methodProxy.invoke(enhancedBean, args);
        }
        catch (Throwable ee) {
        	// The bean's own method threw: its exception goes to the caller as it is.
        	if (method.getDeclaringClass().isInstance(enhancedBean))
        		throw ee;
        	judgeException(ee);
        }
        // Reached when the bean fails with one of those types for a method its class does not
        // declare, such as a BeanInfoAware method, so the enhancer runs it on itself.
        return methodProxy.invoke(this, args);
    }
    
    private void judgeException(Throwable exception) throws Throwable {
    	boolean flag = exception instanceof ClassCastException || exception instanceof NoSuchMethodError
    		|| exception instanceof IllegalArgumentException || exception instanceof IllegalAccessException
    		|| exception instanceof InvocationTargetException;
    	if (!flag)
    		throw exception;
    }
}
