package com.pelletro.zhai.zhai.base;

/**
 * Response envelope: the status header and the typed body of every server reply.
 */
public class BaseBean<T> {
    private StatusBean header;
    private T body;

    public StatusBean getHeader() {
        return header;
    }

    public void setHeader(StatusBean header) {
        this.header = header;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    /**
     * 只有header的code为200时才算成功
     */
    public boolean isSuccess() {
        // A reply with no header counts as failure.
        return header != null && header.getCode() == StatusBean.SUCCESS_OPERATION;
    }
}
