/*
 * Native handler that the page invokes by name, receiving the page's data and a callback for
 * sending an answer back.
 */
package com.torbelor.gzscitechpark.view.jsbridge;

/**
 * 页面调用原生的处理器
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
