package com.branevia.futureclassroom.base;

import java.io.Serializable;

/**
 * 实体类基类，可序列化后在页面之间传递
 */
public class BaseBean implements Serializable {
}
