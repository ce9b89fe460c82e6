/*
 * Declares an empty class that has no members and no behaviour.
 */
package com.cytavel.hb.web

class WebPlaceholder {

}
