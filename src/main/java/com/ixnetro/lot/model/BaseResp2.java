/*
 * A response shape with a list of lottery URL rows and untyped data.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class BaseResp2 {
    public List<LotteryUrlModel> rows;
    public Object data;
}
