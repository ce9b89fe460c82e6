/*
 * Wraps a list of resource requests in a single object.
 */
package com.cytavel.ads.loader

class ResourceList(val resources: List<ResourceRequest>)
