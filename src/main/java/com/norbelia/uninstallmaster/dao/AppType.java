/*
 * The three list pages. The ordinals also key the saved sort state.
 */
package com.norbelia.uninstallmaster.dao;

/**
 * 列表页的类型:用户应用/系统应用/回收站
 */
public enum AppType {
	USER, SYSTEM, TRASH
}
