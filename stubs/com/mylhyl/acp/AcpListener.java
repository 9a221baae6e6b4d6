/*
 * Stand-in for com.mylhyl.acp, a permission library that no registry serves: the members that
 * the app calls, written for this project. Told the result of a permission check.
 */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
