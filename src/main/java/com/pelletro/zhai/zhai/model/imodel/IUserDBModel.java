/*
 * Declares synchronous read and write access to the locally stored user record.
 */
package com.pelletro.zhai.zhai.model.imodel;

import com.pelletro.zhai.zhai.database.UserDBData;

public interface IUserDBModel {
    UserDBData getUserDBData();

    void updataUserDBData(UserDBData userDBData);
}
