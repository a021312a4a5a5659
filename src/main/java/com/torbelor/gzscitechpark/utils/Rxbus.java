package com.torbelor.gzscitechpark.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.Subject;
import rx.subjects.UnicastSubject;

/**
 * 以整数code为键的事件总线。每次register得到一个独立的Subject，
 * 订阅之前发出的事件会保留到订阅发生时再送达。
 */
public class Rxbus {
    private static final Rxbus instance = new Rxbus();
    private final SparseArray<List<Subject<Object, Object>>> subjects = new SparseArray<>();

    public static Rxbus getInstance() {
        return instance;
    }

    public synchronized Observable register(int code) {
        List<Subject<Object, Object>> list = subjects.get(code);
        if (list == null) {
            list = new ArrayList<>();
            subjects.put(code, list);
        }
        Subject<Object, Object> subject = UnicastSubject.create();
        list.add(subject);
        return subject;
    }

    public synchronized void post(int code, Object content) {
        List<Subject<Object, Object>> list = subjects.get(code);
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                subject.onNext(content);
            }
        }
    }
}
