package kd.imc.sim.common.helper;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.SendMsgEmailService;

/**
 * 定时发票邮箱的发送工具
 */
public class InvoiceMailTimingHelper {

    public static String tabId="sim_mail_timing";
	private static final Log LOG = LogFactory.getLog(InvoiceMailTimingHelper.class);
	
    /**
     * 保存发票的邮件
     * @param invoice 发票对象
     * @param pushMailStrategy 发票的邮件的策略
     */
    public static void saveInvoiceMailTimingInfo(DynamicObject invoice, DynamicObject pushMailStrategy, String pushStatus) {
    	 
    	try {
    		 String email = invoice.getString("buyeremail");

    	        // Only status 0 (the e-mail itself) needs a buyer e-mail. Status 6 from
    	        // sendSmsOrEmail is recorded even when there is no e-mail.
    	        if ( "0".equals(pushStatus) && StringUtils.isBlank(email)) {
    	            return;
    	        }

    	        // An existing row for this invoice with status 1 or with the requested status
    	        // blocks a new one, so repeated calls do not add a second row.
    	        if (hasMailTimingRow(invoice, pushStatus)) {
    	            return;
    	        }
    	        
    	        DynamicObject invoiceMailTiming = BusinessDataServiceHelper.newDynamicObject(tabId);
    	        invoiceMailTiming.set("invoiceid", invoice.getString("id"));
    	        if(pushMailStrategy!=null) {
    	        	 invoiceMailTiming.set("mailsendgrouprule", pushMailStrategy.getString("mailsendgrouprule"));
    	        }
    	       
    	        invoiceMailTiming.set("pushstatus", pushStatus);
    	        invoiceMailTiming.set("invoicecode", invoice.getString("invoicecode"));
    	        invoiceMailTiming.set("invoiceno", invoice.getString("invoiceno"));
    	        invoiceMailTiming.set("createtime", new Date());
    	        ImcSaveServiceHelper.save(invoiceMailTiming);
    	} catch (Exception e) {
    		  // Errors are logged and swallowed. For a timed e-mail, sendSmsOrEmail checks for the
    		  // stored row and sends the e-mail now if it is missing.
    		  LOG.error("InvoiceMailTimingHelperFailed_" + e.getMessage(), e);
    	}
       
    }

    /** Whether the invoice already has a mail timing row with status 1 or with this status. */
    private static boolean hasMailTimingRow(DynamicObject invoice, String pushStatus) {
        List<String> pushStatusList = new ArrayList<String>(1);
        pushStatusList .add("1");
        pushStatusList .add(pushStatus);
        QFilter idFilter = new QFilter("invoiceid", "=", invoice.getLong("id")).and("pushstatus", "in", pushStatusList);
        return null != QueryServiceHelper.queryOne(tabId, "id", idFilter.toArray());
    }
    
    /**
     * Returns true only when both silent-time parameters are set and the current time falls in the
     * window. A value of -1, a parse failure or any other error gives false, so the SMS goes out.
     */
    public static boolean getMuteSMSTime(DynamicObject invoice) {
    	 
    	try {
    		String start = SystemParameterHelper.getBdmParameter(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "smssilenttimestart");
                String end = SystemParameterHelper.getBdmParameter(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")), "smssilenttimeend");

                LOG.info("getMuteSMSTime start: " + start);
                LOG.info("getMuteSMSTime end: " + end);

                // If the parameters are not configured, consider it within the allowed sending time
                if ("-1".equals(start) || "-1".equals(end)) {
                    return false;
                }

                // Get the current time in seconds of the day
                int currentTimeInSeconds = LocalTime.now().toSecondOfDay();

                // Convert the configured start and end times to seconds of the day
                int startTimeInSeconds = Integer.parseInt(start);
                int endTimeInSeconds = Integer.parseInt(end);

                // Check if the current time is within the specified range
                return isTimeInRange(currentTimeInSeconds, startTimeInSeconds, endTimeInSeconds);
    	} catch (Exception e) {
    		LOG.error("getMuteSMSTimeFailed", e);
    		return false;
    	}
    	
    }

    // Helper method to check if the current time is within the specified range
    private static boolean isTimeInRange(int currentTimeInSeconds, int startTimeInSeconds, int endTimeInSeconds) {
        // Check for cases where the end time is not after the start time (crosses midnight)
        if (endTimeInSeconds <= startTimeInSeconds) {
            return currentTimeInSeconds >= startTimeInSeconds || currentTimeInSeconds < endTimeInSeconds;
        } else {
            return currentTimeInSeconds >= startTimeInSeconds && currentTimeInSeconds < endTimeInSeconds;
        }
    }
    
    public static void sendSmsOrEmail(DynamicObject invoice, DynamicObject pushMailStrategy) {
        boolean isSMSMute = false;
        String buyerPhone="";
        String buyerEmail = invoice.getString("buyeremail");
        boolean isEmailTiming=false;

        // For types matched by isAllEVehicleOrAllEUsedCar the recipient phone is used, and neither
        // SMS muting nor timed e-mail applies.
        if (InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))) {
            buyerPhone = invoice.getString("recipientphone");
        } else {
            buyerPhone = invoice.getString("buyerphone");
            if (StringUtils.isNotEmpty(buyerPhone) && InvoiceMailTimingHelper.getMuteSMSTime(invoice)) {
                isSMSMute = true;
            }

            // Mail send type 1 defers the e-mail: a status-0 row is stored instead of sending now.
            if (StringUtils.isNotEmpty(buyerEmail) && null != pushMailStrategy && "1".equals(pushMailStrategy.getString("mailsendtype"))) {
                // save the mail timing record

            	InvoiceMailTimingHelper.saveInvoiceMailTimingInfo(invoice, pushMailStrategy, "0");
            	isEmailTiming = hasMailTimingRow(invoice, "0");
            }

        }

        // A muted SMS is stored as status 6 instead of being sent.
        if (isSMSMute) {
            InvoiceMailTimingHelper.saveInvoiceMailTimingInfo(invoice, null, "6");
            // SMS is muted: send only the e-mail now, unless the e-mail is timed as well
            if (!isEmailTiming) {
            	SendMsgEmailService.sendMultiMsgJson(invoice, null, buyerEmail, "1");    
            }
        } else {
        	// The e-mail is deferred, so only the SMS is sent now, and nothing at all if there is
        	// no phone.
        	if(isEmailTiming) {
        		  if (StringUtils.isNotEmpty(buyerPhone)) {
        			  SendMsgEmailService.sendMultiMsgJson(invoice, buyerPhone, null, "1");
              	}
        	} else {
        		 SendMsgEmailService.sendMultiMsgJson(invoice, buyerPhone, buyerEmail);
        	}
        }
    }
}
