/*
 * Reports a numbered request's outcome: success or failure with the response text, then finish.
 */
package cn.melvotra.td.net.callback;

public interface ResultCallback {

    /**
     * 返回数据处理
     * 
     * @param actionId 请求ID
     * @param result json
     */
    void onSuccess(int actionId, String result);

    void onFailure(int actionId, String result);

    void onFinish();
}
