/*
 * Fields are only ever written and never read here; Gson serializes them under these exact names,
 * so renaming one changes the JSON key the server receives.
 */
package com.solnevel.siutungurahua.Modelo;

/**
 * Complaint about a bus, sent as the JSON body of SituApi.denunciarBus.
 */
public class Denuncia {

    /**
     * This is an int, so a complaint sent without setIdCooperativa goes out as 0, while unset
     * String fields are left out of the JSON.
     */
    private int idCooperativa;
    private String placa;
    private String cedula;
    private String correo;
    private String denuncia;

    public void setIdCooperativa(int idCooperativa) {
        this.idCooperativa = idCooperativa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public void setDenuncia(String denuncia) {
        this.denuncia = denuncia;
    }
}
