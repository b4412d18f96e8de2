/*
 * Wrapper that holds one list of VistosModel entries, stored as given.
 */
package com.melbenia.degusta.android.model;

import java.util.List;

public class VistosTotalModel {


    /**
     * The reference passed to the setter is kept as is; null until set.
     */
    List<VistosModel> vistosModels;

    public List<VistosModel> getVistosModels() {
        return vistosModels;
    }

    public void setVistosModels(List<VistosModel> vistosModels) {
        this.vistosModels = vistosModels;
    }
}
