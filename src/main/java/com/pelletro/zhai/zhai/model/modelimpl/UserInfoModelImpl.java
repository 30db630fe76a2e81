/*
 * Updates the user's profile and uploads an image file to the server. A profile change wraps a
 * ChangeUserInfoPostBody in BasePostBody and sends it through a service proxy, as the other models
 * do. An upload instead builds an OkHttp request by hand and runs it synchronously inside an rx
 * map step. The file is checked when uploadFile is called, but it is sent only when the returned
 * Observable is subscribed, on whatever thread runs that subscription. getFile is a standalone
 * helper that writes a byte array to a file.
 */
package com.pelletro.zhai.zhai.model.modelimpl;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.RestAdapterUtils;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.base.BasePostBody;
import com.pelletro.zhai.zhai.base.SimpleBean;
import com.pelletro.zhai.zhai.base.StatusBean;
import com.pelletro.zhai.zhai.model.api.IChangeUserInfoAPI;
import com.pelletro.zhai.zhai.model.bean.UpLoadFileBean;
import com.pelletro.zhai.zhai.model.imodel.IUserInfoModel;
import com.pelletro.zhai.zhai.model.postbody.ChangeUserInfoPostBody;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * 用户信息接口实现类
 */
public class UserInfoModelImpl implements IUserInfoModel {
    /**
     * The file's existence is tested once, at call time. A missing file gives an Observable that
     * fails at once with a NullPointerException naming the path; the method itself does not throw.
     */
    @Override
    public Observable<UpLoadFileBean> uploadFile(final String token, String filePath) {
        final File uploadFile = new File(filePath);

        if (uploadFile.exists()) {
            final UpLoadFileBean bean = new UpLoadFileBean();
            // Observable.just only seeds an empty bean. The blocking call therefore runs inside
            // map at subscription time, and its errors reach onError.
            return Observable.just(bean).map(new Func1<UpLoadFileBean, UpLoadFileBean>() {
                @Override
                public UpLoadFileBean call(UpLoadFileBean upLoadFileBean) {

                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
                    // The URL is the http_host string resource with api/uploadFile/ appended, so
                    // that resource must end with a slash.
                    Request request = new Request.Builder()
                            .addHeader("image_type", "1")
                            .addHeader("Content-Disposition", "name=\"" + uploadFile.getName() + "\";filename=\"" + uploadFile.getName() + "\"")
                            .addHeader("token", token)
                            .post(fileBody)
                            .url(ZhaiApplication.mApplication.getResources().getString(R.string.http_host) + "api/uploadFile/")
                            .build();

                    try {
                        // execute blocks the current thread until a response arrives.
                        Response response = RestAdapterUtils.initHttpChient().newCall(request).execute();
                        StatusBean statusBean = new StatusBean();
                        // The code is 0 whatever the HTTP status is; only the status message is
                        // kept.
                        statusBean.setCode(0);
                        statusBean.setMessage(response.message());
                        upLoadFileBean.setHeader(statusBean);
                        if (response.isSuccessful()) {
                            String strJson = response.body().string();

                            LogUtils.LOGE("上传图片的JSon="+strJson);
                            // On a 2xx response the bean parsed from the JSON is returned, so the
                            // header set above is dropped. string() reads the body and closes it.
                            return Utils.fromJson(strJson,UpLoadFileBean.class);
                        }
                        // On the non-2xx path the unread response is closed here.
                        response.close();
                    } catch (IOException e) {
                        // 网络出错交给订阅者的 onError
                        throw Exceptions.propagate(e);
                    }

                    // Reached for a non-2xx response, which returns the bean carrying just the
                    // status message.
                    return upLoadFileBean;
                }
            });
        } else {
            return Observable.error(new NullPointerException("没有找到图片："+filePath));
        }
    }

    @Override
    public Observable<SimpleBean> changeUserInfo(String nickName, String imageUrl, String describe) {
        IChangeUserInfoAPI api = RestAdapterUtils.getRestAPI(IChangeUserInfoAPI.class);

        ChangeUserInfoPostBody changeUserInfoPostBody = new ChangeUserInfoPostBody(nickName, imageUrl, describe);

        BasePostBody<ChangeUserInfoPostBody> basePostBody = new BasePostBody<>(changeUserInfoPostBody);

        return api.changeUserInfo(basePostBody);
    }

    private byte[] fileToBytes(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(0);
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = fis.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        fis.close();
        baos.close();
        File parent = file.getParentFile();
        File tofile = new File(parent, "tofile.txt");
        getFile(baos.toByteArray(),tofile);
        return baos.toByteArray();

    }


    /**
     * Writes bfile to toFile, creating the file if it is missing and replacing any earlier
     * contents, because the stream does not append. Errors are only printed, so a caller cannot
     * tell whether the write happened.
     */
    public void getFile(byte[] bfile, File toFile) {

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (!toFile.exists()) {
                toFile.createNewFile();
            }
            fos = new FileOutputStream(toFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bos is closed first so that its buffer is flushed into fos before fos is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
