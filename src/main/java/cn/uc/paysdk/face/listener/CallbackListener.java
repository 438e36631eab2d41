package cn.uc.paysdk.face.listener;

/**
 * 状态码+数据的回调通道
 * 
 * @param <R> 返回类型
 * @param <D> 数据类型
 */
public interface CallbackListener<R, D> {

	/**
	 * 回调
	 * 
	 * @param status 状态码
	 * @param data 数据
	 * @return 结果
	 */
	R callback(int status, D data);
}
