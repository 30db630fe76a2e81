/*
 * LitePal model with no fields of its own, inheriting only DataSupport's persistence methods.
 */
package com.pelletro.zhai.zhai.database;

import org.litepal.crud.DataSupport;

public class NetworkCache extends DataSupport {
}
