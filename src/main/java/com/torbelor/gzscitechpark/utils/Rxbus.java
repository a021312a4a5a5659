/*
 * Process-wide event bus keyed by an int code. register hands each caller its own UnicastSubject,
 * post pushes a value to every subject under that code, and unsubscribing removes that subject
 * again. All list access holds the instance monitor.
 */
package com.torbelor.gzscitechpark.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.Subject;
import rx.subjects.UnicastSubject;

/**
 * 以整数code为键的事件总线。每次register得到一个独立的Subject，
 * 订阅之前发出的事件会保留到订阅发生时再送达；取消订阅时移除该Subject。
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
        final List<Subject<Object, Object>> registered = list;
        // UnicastSubject buffers values until its single subscriber arrives, so an event posted
        // between register and subscribe is still delivered.
        final Subject<Object, Object> subject = UnicastSubject.create();
        list.add(subject);
        return subject.doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (Rxbus.this) {
                    // Only the subject is removed; the code's list stays in the map, possibly
                    // empty.
                    registered.remove(subject);
                }
            }
        });
    }

    public synchronized void post(int code, Object content) {
        List<Subject<Object, Object>> list = subjects.get(code);
        // Posting to a code nobody registered is dropped without error.
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                subject.onNext(content);
            }
        }
    }
}
