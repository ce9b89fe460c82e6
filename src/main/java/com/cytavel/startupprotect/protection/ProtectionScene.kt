/*
 * Holds the current protection scene as a global group and stage pair, which
 * ProtectionEventReporter reads into its pageKey and moduleKey fields.
 */
package com.cytavel.startupprotect.protection

object ProtectionScene {

    var group: GroupEnum = GroupEnum.STARTUP

    var stage: StageEnum = StageEnum.STARTUP

    @JvmStatic
    fun setScene(group: GroupEnum, stageEnum: StageEnum) {
        this.group = group
        this.stage = stageEnum
    }

    @JvmStatic
    fun clearScene() {
        group = GroupEnum.NONE
        stage = StageEnum.NONE
    }

    /**
     * Only the group decides whether the scene is active; the stage is ignored here.
     */
    @JvmStatic
    fun isSceneActive() = group != GroupEnum.NONE
}
