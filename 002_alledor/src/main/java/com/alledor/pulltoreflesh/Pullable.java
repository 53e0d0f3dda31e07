package com.alledor.pulltoreflesh;

/**
 * Lets a view report whether a pull-down refresh may start now.
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * */
	boolean canPullDown();

}
