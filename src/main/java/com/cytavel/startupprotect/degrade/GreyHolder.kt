/*
 * Declares an empty class with no members or behavior.
 */
package com.cytavel.startupprotect.degrade

class GreyHolder
