/*
 * A plain mutable holder of four text values and an integer id, with no logic beyond accessors;
 * FunBeanConvert turns it to and from JSON, so Gson maps each field by its exact name.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

/**
 * Field names double as JSON keys through Gson, so renaming one makes that value come back null
 * from text already stored.
 */
public class FunBeanDao {
    //类型
    private String func;
    //指令
    private String func_arg;
    //方法名字
    private String func_name;
    /**
     * The id defaults to 0 when its key is absent from the JSON, since Gson leaves missing
     * primitive fields at their default.
     */
    private int id;
    //是否需要保存指令信息
    private String keep_arg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public String getFunc_arg() {
        return func_arg;
    }

    public void setFunc_arg(String func_arg) {
        this.func_arg = func_arg;
    }

    public String getFunc_name() {
        return func_name;
    }

    public void setFunc_name(String func_name) {
        this.func_name = func_name;
    }

    public String getKeep_arg() {
        return keep_arg;
    }

    public void setKeep_arg(String keep_arg) {
        this.keep_arg = keep_arg;
    }

    @Override
    public String toString() {
        return "FunBeanDao{" +
                "id=" + id +
                ", func='" + func + '\'' +
                ", func_arg='" + func_arg + '\'' +
                ", func_name='" + func_name + '\'' +
                ", keep_arg='" + keep_arg + '\'' +
                '}';
    }
}
