/*
 * Holds a parsed authorization reply. The static key (888 until assigned) is shared by every
 * instance and should be checked before the other fields are used.
 */
package com.talmefen.localboss;

import java.util.List;

/**
 * 返回授权信息操作对象，使用该对象后需使用“key”字段判定是否合法。
 */
public class CountInfo {
	// 获取服务状态 key
	public static int key = 888;
	// 获取服务参数
	public String ctrlword = "";// 控制词
	public String CreateTime = "";// 创建时间
	public String UpdateTime = "";// 更新时间
	public int ListCount;// 列表总数
	/**
	 * Not initialised here, so it stays null unless the parser assigns it.
	 */
	public List<String> al;// 列表请求URL串
	public List<String> portalPermissions;// 门户权限信息

	@Override
	public String toString() {
		return "CountInfo [key=" + key + ", ctrlword=" + ctrlword
				+ ", CreateTime=" + CreateTime + ", UpdateTime=" + UpdateTime
				+ ", ListCount=" + ListCount + ", al=" + al + "]";
	}

}
