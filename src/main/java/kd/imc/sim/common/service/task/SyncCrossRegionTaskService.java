/*
 * Handles task type "syncCr" by reading the task's JSON content as a cross-region query and
 * fetching tax verification records page by page. The records come from one of two channels,
 * chosen by EnterpriseHelper.isLqptChannel for the tax number. They replace the sim_cross_region
 * rows for that tax number and task number. Both channel methods return the same
 * AllEleResponseListDTO shape in pages of 50, so toTask's paging loop handles either. Its errcode
 * and description become the task's status and errormsg in SimTaskService.
 */
package kd.imc.sim.common.service.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllECrossRegionQueryVO;
import kd.imc.bdm.common.dto.allele.AllEleResponseListDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.build.CrossCityTaxVerifyNoBatchQueryRequest;
import kd.imc.bdm.lqpt.model.request.base.build.CrossCityTaxVerifyNoQueryRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.build.CrossCityTaxVerifyNoBatchQueryResponse;
import kd.imc.bdm.lqpt.model.response.base.build.CrossCityTaxVerifyNoQueryResponse;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.sim.common.dto.allele.AllEleQueryCrossCityTaxVerifyNoDTO;
import kd.imc.sim.common.dto.allele.AllEleQueryCrossCityTaxVerifyNoResponseDTO;

public class SyncCrossRegionTaskService extends AbstractSimTaskService {

    private static Log LOGGER = LogFactory.getLog(SyncCrossRegionTaskService.class);

    @Override
    public JSONObject toTask(DynamicObject taskObject) {
        String content = taskObject.getString("content_tag");
        // content_tag holds the content map that createTask stored as JSON.
        AllECrossRegionQueryVO queryVO = JSON.parseObject(content, AllECrossRegionQueryVO.class);
        Boolean isLqpt = EnterpriseHelper.isLqptChannel(queryVO.getTaxNo());
        int pageNo = 1;
        String code = "0000";
        String description = "";
        // Collects rows from every page; only this list is written at the end.
        List<AllEleQueryCrossCityTaxVerifyNoResponseDTO> responseLists = new ArrayList<>(1);
        try {
            int totalPage;
            List<AllEleQueryCrossCityTaxVerifyNoResponseDTO> responseList;
            // Runs while the last page had rows and the next page number is within totalPage: a
            // total of 120 fetches pages 1, 2 and 3, then pageNo 4 ends the loop.
            do {
                AllEleResponseListDTO<AllEleQueryCrossCityTaxVerifyNoResponseDTO> response;
                if (isLqpt) {
                    response = queryCrossCityTaxVerifyNoFromLQ(queryVO, pageNo);
                } else {
                    response = queryCrossCityTaxVerifyNoFromRPA(queryVO, pageNo);
                }
                // A failed page ends paging, and that page's errcode and description become the
                // task result.
                if (!response.getSuccess()) {
                    code = response.getErrcode();
                    description = response.getDescription();
                    break;
                }
                responseLists.addAll(response.getData());
                // Ceiling division by the page size of 50: 120 gives 169 / 50 = 3, 100 gives 2,
                // and 0 gives 0, which ends the loop after the first page.
                totalPage = (response.getTotalElement() + 50 - 1) / 50;
                responseList = response.getData();
            } while (!CollectionUtils.isEmpty(responseList) && ++pageNo <= totalPage);
        } catch (Exception e) {
            // An exception is logged and reported as a failed task result; as with a failed page,
            // rows from earlier pages are still saved below.
            LOGGER.error("downRedConfirmError:" + e.getMessage(), e);
            code = ErrorType.FAIL.getCode();
            description = e.getMessage();
        }
        List<DynamicObject> addCrossRegions = new ArrayList<>(1);
        // Old rows are replaced only when something was fetched; a run with no rows, failed or
        // not, leaves earlier rows for this tax number and task number in place.
        if (responseLists.size() > 0) {
            QFilter filter1 = new QFilter("taxno", "=", queryVO.getTaxNo());
            QFilter filter2 = new QFilter("batchno", "=", taskObject.getString("taskno"));
            if (QueryServiceHelper.exists("sim_cross_region",new QFilter[]{filter1,filter2})) {
                DeleteServiceHelper.delete("sim_cross_region", new QFilter[]{filter1,filter2});
            }
            for (AllEleQueryCrossCityTaxVerifyNoResponseDTO dto : responseLists) {
                DynamicObject crossRegion = BusinessDataServiceHelper.newDynamicObject("sim_cross_region");
                // DTO fields are copied into the new row first; taxno and batchno are set
                // afterwards and tie the row to this tax number and task.
                crossRegion = DynamicObjectUtil.bean2DynamicObject(dto, crossRegion);
                crossRegion.set("taxno", queryVO.getTaxNo());
                crossRegion.set("batchno", taskObject.getString("taskno"));
                addCrossRegions.add(crossRegion);
            }
        }
        if (!CollectionUtils.isEmpty(addCrossRegions)) {
            ImcSaveServiceHelper.save(addCrossRegions);
        }
        // Code stays "0000" unless a page failed or an exception was caught.
        JSONObject taskResult = new JSONObject();
        taskResult.put("errcode", code);
        taskResult.put("description", description);
        return taskResult;
    }

    /**
     * 从RPA中查询跨区域信息
     * @param queryVO
     * @param pageNo
     * @return
     */
    private AllEleResponseListDTO<AllEleQueryCrossCityTaxVerifyNoResponseDTO> queryCrossCityTaxVerifyNoFromRPA(AllECrossRegionQueryVO queryVO, int pageNo) {
        // The query is copied into the request by a JSON round trip, so fields with matching JSON
        // names carry over.
        AllEleQueryCrossCityTaxVerifyNoDTO request = JSON.parseObject(JSONObject.toJSONString(queryVO), AllEleQueryCrossCityTaxVerifyNoDTO.class);
        request.setRequest_path(AllEleInterfaceTypeEnum.QUERY_CROSSCITY_TAXVERIFYNO_INFO.getRequestPath());
        request.setPage(pageNo);
        // Page size 50 must match the divisor toTask uses to count pages.
        request.setPageSize(50);
        // Sent through the shared helper for this tax number, with rows parsed as the response DTO
        // type.
        AllEleResponseListDTO<AllEleQueryCrossCityTaxVerifyNoResponseDTO> response = AllEleServiceHelper.doPostList(queryVO.getTaxNo(), request, AllEleQueryCrossCityTaxVerifyNoResponseDTO.class);
        return response;
    }

    /**
     * 从乐企平台查询跨区域信息
     * @param queryVO
     * @param pageNo
     * @return
     */
    private AllEleResponseListDTO<AllEleQueryCrossCityTaxVerifyNoResponseDTO> queryCrossCityTaxVerifyNoFromLQ(
            AllECrossRegionQueryVO queryVO, int pageNo) {
        LqptRequest request;
        // A set verification number means a single-record lookup with no paging; otherwise a batch
        // query by report-issue start and end dates, 50 rows per page.
        if (StringUtils.isNotBlank(queryVO.getCrossRegionTaxVerifyNo())) {
            request = new CrossCityTaxVerifyNoQueryRequest();
            request.setNsrsbh(queryVO.getTaxNo());
            ((CrossCityTaxVerifyNoQueryRequest) request).setKqysssxbyglbh(queryVO.getCrossRegionTaxVerifyNo());
        } else {
            request = new CrossCityTaxVerifyNoBatchQueryRequest();
            request.setNsrsbh(queryVO.getTaxNo());
            ((CrossCityTaxVerifyNoBatchQueryRequest) request).setBgkjqxq(queryVO.getReportIssueStartDate());
            ((CrossCityTaxVerifyNoBatchQueryRequest) request).setBgkjqxz(queryVO.getReportIssueEndDate());
            ((CrossCityTaxVerifyNoBatchQueryRequest) request).setPageNumber(pageNo);
            ((CrossCityTaxVerifyNoBatchQueryRequest) request).setPageSize(50);
        }
        LqptService service = new LqptService();
        LqptResponse response = service.send(request);

        AllEleResponseListDTO<AllEleQueryCrossCityTaxVerifyNoResponseDTO> responseListDTO
                = new AllEleResponseListDTO<>();
        // Errcode starts as the success code and is overwritten only in the failure branch, where
        // no data is set.
        responseListDTO.setErrcode(ErrorType.SUCCESS.getCode());
        if (response.success()) {
            CrossCityTaxVerifyNoBatchQueryResponse batchData;
            // A single-record reply is wrapped as a batch with total 1 and page 1, so toTask
            // computes (1 + 49) / 50 = 1 page and stops after it.
            if (response.getData() instanceof CrossCityTaxVerifyNoQueryResponse) {
                CrossCityTaxVerifyNoQueryResponse data = (CrossCityTaxVerifyNoQueryResponse) response.getData();
                List<CrossCityTaxVerifyNoQueryResponse> kqysssxsjList = new ArrayList<>(1);
                kqysssxsjList.add(data);
                batchData = new CrossCityTaxVerifyNoBatchQueryResponse();
                batchData.setTotal(1);
                batchData.setPageNumber(1);
                batchData.setKqysssxsjList(kqysssxsjList);
            } else {
                batchData = (CrossCityTaxVerifyNoBatchQueryResponse) response.getData();
            }
            List<CrossCityTaxVerifyNoQueryResponse> kqysssxsjList = batchData.getKqysssxsjList();
            List<AllEleQueryCrossCityTaxVerifyNoResponseDTO> crossRegionList = new ArrayList<>(kqysssxsjList.size());
            // Each platform record is mapped field by field into the shared DTO; only these seven
            // fields are filled.
            kqysssxsjList.forEach(item -> {
                AllEleQueryCrossCityTaxVerifyNoResponseDTO crossRegion = new AllEleQueryCrossCityTaxVerifyNoResponseDTO();
                crossRegion.setCrossCityTaxVerifyNo(item.getKqysssxbyglbh());
                crossRegion.setProjectName(item.getGcxmmc());
                crossRegion.setCrossCityAreaCode(item.getKqyjyxzqh());
                crossRegion.setCrossCityStreet(item.getKqyjyxzjd());
                crossRegion.setCrossCityAddress(item.getKqyjydz());
                crossRegion.setTaxValidityStartDate(item.getKqysssxyxqq());
                crossRegion.setTaxValidityEndDate(item.getKqysssxyxqz());
                crossRegionList.add(crossRegion);
            });
            // The reply's page number and total feed the page count in toTask.
            responseListDTO.setPageNo(batchData.getPageNumber());
            responseListDTO.setTotalElement(batchData.getTotal());
            responseListDTO.setData(crossRegionList);
            return responseListDTO;
        } else {
            responseListDTO.setErrcode(response.getErrcode());
            responseListDTO.setDescription(response.getDescription());
            return responseListDTO;
        }
    }
}
