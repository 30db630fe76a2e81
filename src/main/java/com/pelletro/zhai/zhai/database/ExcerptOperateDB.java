/*
 * LitePal-persisted pair of an excerpt ID and a like flag, read and written through plain getters
 * and setters.
 */
package com.pelletro.zhai.zhai.database;

import org.litepal.crud.DataSupport;

public class ExcerptOperateDB extends DataSupport{
   private  String excerptID   ;
  private boolean isLike ;

    public String getExcerptID() {
        return excerptID;
    }

    public void setExcerptID(String excerptID) {
        this.excerptID = excerptID;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }
}
