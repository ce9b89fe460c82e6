/*
 * Request for the FAQ content of a guide, looked up by the guid field. The constructor fixes the
 * action name and endpoint, turns logging on and sets the system code, so callers only set guid.
 * The response data type is CommonH5RuleInfo.
 */
package com.cytavel.bundlelibrary.business.command.model.request;

import com.cytavel.bundlelibrary.business.command.model.entity.CommonH5RuleInfo;
import com.cytavel.net.request.BaseRequest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 通用问答
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class CommonH5RuleRequest extends BaseRequest<CommonH5RuleInfo> {

    /**
     * guid
     */
    private String guid;

    public CommonH5RuleRequest() {
        super("user.guide.getFAQByGuid", "https://api.service.example/api");
        setEnableLog(true);
        setSystemCode("62");
    }

    @Override
    public Class<CommonH5RuleInfo> getDataType() {
        return CommonH5RuleInfo.class;
    }
}
