/*
 * Checks whether a seller's tax number can use the electronic tax bureau session before an API
 * invoicing call, and separately checks its permission to issue invoices. alleLoginCheck gets a
 * login result from alleLogin. It then returns a failure ApiResult built by needLogin or needAuth,
 * or returns null when nothing blocks invoicing. checkIssueInvoicePermission queries the
 * permission table for an authorized issue-invoice service entry.
 */
package kd.imc.sim.common.helper.allele;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.PermissionEnum;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.allele.AllEleLonType;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.common.vo.openapi.ResponseVo;

import org.apache.commons.lang3.StringUtils;

/**
 * 数电发票接口开票处理
 */
public class ApiAllEHelper {

    private static final Log log = LogFactory.getLog(ApiAllEHelper.class);

    /**
     * Callers should treat a null result as permission to continue, because every non-null result
     * is a ResponseVo failure. The checks run in a fixed order: a failed login call first, then
     * manual login needed, then authorization needed. A response that needs both login and
     * authorization therefore reports only the login case.
     */
    public static ApiResult alleLoginCheck(String taxNo, String account) {
        //免密登录检测
        AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo = alleLogin(taxNo, account);
        if (!loginInfo.getSuccess()) {
            String description = loginInfo.getDescription();
            // A blank description falls back to the localized generic login-failure message, so
            // the error text is never empty.
            return ResponseVo.fail(ApiErrCodeEnum.ERROR.getCode(), StringUtils.isBlank(description) ?
                    ResManager.loadKDString("电子税局登录失败。", "ApiAllEHelper_0", "imc-sim-common") : description
            );
        }
        // 免密失败, 输出登录跳转地址 ApiErrCodeEnum.ALLE_NOT_LOGIN
        if (!AllEleLonType.AUTO_LOGIN.equals(loginInfo.getData().getLoginType()) &&
                loginInfo.getData().getEtaxAccountType() == -1) {
            // Login is reported as needed only when the login type is not AUTO_LOGIN and the
            // account type is -1. If either condition fails, the flow moves on to the
            // authorization check.
            return needLogin(taxNo, loginInfo, false);
        }
        // 需要授权，输出授权网页地址 ALLE_NOT_AUTH
        if (loginInfo.getData().getNeedAuth()) {
            return needAuth(taxNo, loginInfo, false);
        }
        return null;
    }


    /**
     * When EnterpriseHelper.isLqptChannel is true for the tax number, no remote login is attempted
     * and a local success response is built instead. That response has account type 1, which is
     * not -1, and needAuth false, so alleLoginCheck returns null for it.
     */
    private static AllEleResponseDTO<AllEleLoginResponseDTO> alleLogin(String taxNo, String account) {
        if (EnterpriseHelper.isLqptChannel(taxNo)) {
            AllEleLoginResponseDTO loginResponse = new AllEleLoginResponseDTO();
            loginResponse.setEtaxAccountType(1);
            loginResponse.setLoginType(1);
            loginResponse.setNeedAuth(Boolean.FALSE);
            AllEleResponseDTO<AllEleLoginResponseDTO> response = new AllEleResponseDTO();
            response.setErrcode(ErrorType.SUCCESS.getCode());
            response.setDescription("");
            response.setData(loginResponse);
            return response;
        } else {
            log.info("数电api开票接口检测登录，" + taxNo);
            return AllEleServiceHelper.eleLogin(taxNo, AllEleInterfaceTypeEnum.LOGIN_CHECK, account);
        }
    }


    /**
     * 免密失败
     */
    private static ApiResult needLogin(String taxNo, AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo, boolean isIssueInvoice) {
        log.info("数电api开票接口需要登录，" + taxNo);
        // The ALLE_NOT_LOGIN message is a format template filled with the tax number. When
        // isIssueInvoice is true it is wrapped again in the localized request-pushed sentence. The
        // login web URL goes into the result data so the caller can send the user there.
        String msg = String.format(ApiErrCodeEnum.ALLE_NOT_LOGIN.getMsg(), taxNo);
        if (isIssueInvoice)
            msg = String.format(ResManager.loadKDString("开票请求已推送，%s。", "ApiAllEHelper_1", "imc-sim-common"), msg);
        ApiResult apiResult = ResponseVo.fail(ApiErrCodeEnum.ALLE_NOT_LOGIN.getCode(), msg);
        apiResult.setData(loginInfo.getData().getLoginWebUrl());
        return apiResult;
    }

    /**
     * 需要授权
     */
    private static ApiResult needAuth(String taxNo, AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo, boolean isIssueInvoice) {
        log.info("数电api开票接口需要认证，" + taxNo);
        // Same shape as needLogin but with ALLE_NOT_AUTH. The data field also carries
        // getLoginWebUrl rather than a separate authorization address.
        String msg = String.format(ApiErrCodeEnum.ALLE_NOT_AUTH.getMsg(), taxNo);
        if (isIssueInvoice)
            msg = String.format(ResManager.loadKDString("开票请求已推送，%s。", "ApiAllEHelper_1", "imc-sim-common"), msg);
        ApiResult apiResult = ResponseVo.fail(ApiErrCodeEnum.ALLE_NOT_AUTH.getCode(), msg);
        apiResult.setData(loginInfo.getData().getLoginWebUrl());
        return apiResult;
    }

    /**
     * 检查开票服务权限
     */
    public static boolean checkIssueInvoicePermission(DynamicObject epInfo) {
        // A missing enterprise record raises a MsgException instead of returning false.
        if (epInfo == null) {
            throw new MsgException(ResManager.loadKDString("销方税号不存在。", "ApiAllEHelper_2", "imc-sim-common"));
        }
        // 检查开票服务权限
        QFilter qFilter = new QFilter("epinfo", "=", epInfo.getPkValue())
                .and("authstate", "=", "1")//已授权
                .and("servergroup", "=", PermissionEnum.ISSUE_INVOICE_SERVICE.getPermissionNo());
        // True when at least one bdm_invoice_permission row has this enterprise's primary key,
        // authstate 1 and the issue-invoice service group number.
        return QueryServiceHelper.exists("bdm_invoice_permission", qFilter.toArray());
    }

}
