/*
 * Carries a binding reply; the static State is shared by every instance, while Desc belongs to
 * each object.
 */
package com.talmefen.localboss;

/**
 * 返回绑定码操作对象。
 */
public class BindInfo {
	// 绑定码验证返回状态
	public static int State = -1;
	// 绑定返回描述
	public String Desc = "";

	@Override
	public String toString() {
		return "BindInfo [State=" + State + ", Desc=" + Desc + "]";
	}

}
