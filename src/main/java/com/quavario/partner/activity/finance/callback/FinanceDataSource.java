package com.quavario.partner.activity.finance.callback;

public interface FinanceDataSource {

    /**
     * A callback can be set here, or given with each queryTransfers call.
     */
    void setCallback(ResultCallback callback);

    /***
     * 财务查询接口
     * @param transferType  转账状态
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param productTypeId 产品类型
     * @param page 第几页
     */
    void queryTransfers(int transferType, long startTime, long endTime, String productTypeId, int page, ResultCallback callback);

    void release();
}
