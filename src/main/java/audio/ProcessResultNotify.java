package audio;

/* 说明：用户通过类似监听器这样的机制，实现JoyAudioLib数据处理结果的通知。
 * 使用：类在使用前需要先通过init方法设置回调的处理对象。
 * 重新设置新的回调对象后，以前的回调会被失效。 
 */
public interface ProcessResultNotify {

	/* 说明: 异步录音结果通知,包括正常停止和异常停止录音
	 * 参数: recOK表示录音是否成功录制; reason为录制结束原因或识别内容，录制失败时为错误原因
	 */
	void RecordStatusNotify(boolean recOK, String reason);
	
	/* 说明: 异步播放结果通知，包括正常停止和异常停止播放
	 * 参数: playOK表示是否播放结束，或播放是否成功播放; reason为播放过程成功或失败原因。
	 */
	void PlayStatusNotfiy(boolean playOK, String reason);
	
	/* 说明: Http上传异步通信结果回调
	 * 参数: requestID为上传请求ID；retCode为返回码；retCodeString为响应字符串
	 */
	void HttpUploadResult(String requestID, int retCode, String retCodeString);

	/* 说明: Http下载异步通信结果回调
	 * 参数: requestID为下载请求ID；retCode为返回码；retCodeString,成功或失败的消息报文
	 */
	void HttpDownloadResult(String requestID, int retCode, String retCodeString);
}
