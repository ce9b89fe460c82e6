/*
 * Jackson-mapped holder whose getter, setter, equals, hashCode and toString come from Lombok;
 * unknown JSON properties are ignored, so only token is kept.
 */
package com.cytavel.bundlelibrary.business.command.model.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;

/**
 * The logged-in user as stored in the user repository's JSON; the loaders read its token.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

    private String token;
}
