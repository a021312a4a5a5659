package com.torbelor.gzscitechpark.db.entity;

/**
 * 模块：code对应页面入口main（相对运行目录的路径）
 */
public class Module {
    private Long id;
    private String code;
    private String main;

    public Module() {
    }

    public Module(Long id, String code, String main) {
        this.id = id;
        this.code = code;
        this.main = main;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }
}
