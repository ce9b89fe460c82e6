/*
 * Empty class with no members, state or behavior; it only declares the type.
 */
package com.cytavel.recommend.recommend

class RecommendSupport {

}
