/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry here): headers and query
 * parameters of a request.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /**
     * Public lists read directly by the stub HttpUtils; xUtils 2 also takes body parameters, which
     * this stub lacks.
     */
    public final List<String[]> headers = new ArrayList<>();
    public final List<String[]> queryParameters = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParameters.add(new String[]{name, value});
    }
}
