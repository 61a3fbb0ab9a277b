/*
 * Declares blockchain issuing. support() accepts invoices whose issue source is "5", while issue()
 * trims the tax-control remark and then throws a MsgException, so it never returns normally.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;

/**
 * @Description 区块链开票实现类
 */
public class BlockChainIssueInvoiceImpl implements IIssueInvoice {

    @Override
    public boolean support(DynamicObject invoice) {
        return "5".equals(invoice.getString("issuesource"));
    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {
        InvoiceUtils.cutTaxControlRemark(invoice);
        throw new MsgException(ResManager.loadKDString("暂不支持区块链开票，系统正在对接中，敬请期待。", "BlockChainIssueInvoiceImpl_0", "imc-sim-common"));
    }
}
