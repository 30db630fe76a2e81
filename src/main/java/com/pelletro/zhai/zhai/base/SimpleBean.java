package com.pelletro.zhai.zhai.base;

/**
 * 只有头部响应的接口直接读取header就可以了
 */
public class SimpleBean extends BaseBean {

}
