package com.callaria.component.bizcode.bean.impl;

import java.io.Serializable;

/**
 * 字典数据模型的抽象基类.
 * 
 */
public abstract class Dictionary implements Serializable {

}
