package com.bratevio.sdk.inner.base;

/**
 * A phone area choice: diqu is the region name, quhao its calling code.
 */
public class QuhaoInfo {
    private String diqu;
    private String quhao;

    public String getDiqu() {
        return diqu;
    }

    public void setDiqu(String diqu) {
        this.diqu = diqu;
    }

    public String getQuhao() {
        return quhao;
    }

    public void setQuhao(String quhao) {
        this.quhao = quhao;
    }
}
