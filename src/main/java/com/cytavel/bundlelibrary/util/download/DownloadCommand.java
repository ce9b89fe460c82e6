/*
 * Marks download commands as network Tasks and declares an empty Tag type.
 */
package com.cytavel.bundlelibrary.util.download;

import com.cytavel.net.contract.Task;

public interface DownloadCommand extends Task {
    interface Tag {}
}
