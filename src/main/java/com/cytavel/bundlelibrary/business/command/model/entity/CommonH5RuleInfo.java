package com.cytavel.bundlelibrary.business.command.model.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The answer of the FAQ lookup by guid (CommonH5RuleRequest); no caller reads its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonH5RuleInfo {
}
