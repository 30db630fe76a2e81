package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body of the update check; the header already carries the app version.
 */
public class UpDatePostBody {
}
