/*
 * Reads and writes the locally stored user record through LitePal: reads return the first
 * UserDBData row, and writes call save on the given bean.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.zhai.database.UserDBData;
import com.pelletro.zhai.zhai.model.imodel.IUserDBModel;

import org.litepal.crud.DataSupport;

public class UserDBModelImpl implements IUserDBModel {

    @Override
    public UserDBData getUserDBData() {
        return DataSupport.findFirst(UserDBData.class);
    }

    @Override
    public void updataUserDBData(UserDBData bean) {
        bean.save();
    }


}
