/*
 * Declares an empty class with no members or behavior.
 */
package com.cytavel.hb.web.offline.pkg

class PkgHolder
