package com.talmefen.localboss;

/**
 * 请求网络数据操作接口，通过此对象请求绑定和授权
 */
public interface IBoss {
	/**
	 * 方法描述：请求绑定设备，返回BindInfo对象
	 * 
	 * @param DeviceID
	 * @param MacID
	 * @param password
	 * @return BindInfo 绑定结果对象
	 * 
	 */
	BindInfo SendBinding(String DeviceID, String MacID, String password);

	/**
	 * 方法描述：请求授权服务，返回CountInfo对象
	 * 
	 * @param DeviceID
	 * @param MacID
	 * @param Key
	 * @param callBack
	 * @return CountInfo 授权信息
	 * 
	 */
	CountInfo GetService(String DeviceID, String MacID, String Key, DownLoadInterface callBack);
}
