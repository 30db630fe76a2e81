package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body carrying a single id (an excerpt's).
 */
public class ID {
    private String id;

    /**
     * Holds one excerpt id; a null id is kept as given.
     */
    public ID(String id) {
        this.id = id;
    }
}
