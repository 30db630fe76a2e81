package com.pelletro.zhai.zhai.model.bean;

/**
 * One interest tag; isSelect marks the tags the user has chosen.
 */
public class InterstInfo {
    private String id;//标签ID
    private String name;//标签名称
    /**
     * Gson maps the JSON key isSelect to this field by name, so renaming it changes what is read
     * and written.
     */
    private boolean isSelect;//是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
