// Stand-in for the iflytek speech SDK (a cloud service): told when a recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
