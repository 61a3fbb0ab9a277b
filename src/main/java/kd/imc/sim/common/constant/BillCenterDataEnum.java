/*
 * Maps each bill-center processing stage (received, processing, success, failure) to a one-letter
 * status code from A to D and a localized label, which getDescription fetches through the bridge.
 */
package kd.imc.sim.common.constant;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;

public enum BillCenterDataEnum {
	RECEIVE_DEAL_TYPE("A",new MultiLangEnumBridge("已接收","BillCenterDataEnum_0", "imc-sim-common")),
    PROCESS_DEAL_TYPE("B",new MultiLangEnumBridge("处理中","BillCenterDataEnum_1", "imc-sim-common")),
    SUCCESS_DEAL_TYPE("C",new MultiLangEnumBridge("处理成功。","BillCenterDataEnum_2", "imc-sim-common")),
    FAIL_DEAL_TYPE("D",new MultiLangEnumBridge("处理失败","BillCenterDataEnum_3", "imc-sim-common"));

    private String billStatus;
    private MultiLangEnumBridge bridge;

    public String getBillStatus() {
		return billStatus;
	}

	/**
	 * Writes to the shared enum constant itself, so a changed code is seen by every user of that
	 * constant for the rest of the run.
	 */
	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	public String getDescription(){
        return bridge.loadKDString();
    }
    
    BillCenterDataEnum(String billStatus,MultiLangEnumBridge bridge) {
        this.billStatus=billStatus;
        this.bridge = bridge;
    }
}
