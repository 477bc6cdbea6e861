package com.daldelin.flashlight;

/**
 * Contract for a flash back end. init() is called explicitly after construction, never from a
 * constructor. hasFlash and getStatus report whether physical flash hardware was found, and getLog
 * holds text for the user.
 */
public interface InterfaceFlash {
    /**
     * retornar status verdadeiro para quando sua implementação de fluxo conseguir captar um hardware físico do flash;
     * @return status;
     */
    boolean getStatus();

    /**
     * construtor não é usado dentro de outros construtores, portanto
     * sua utilização deve ser chamada pelo objeto de THIS.INIT();
     */
    void init();

    /**
     * retornar true quando estiver em execução;
     * @return sinaliza sobre o status do flash;
     */
    boolean isActive();

    /**
     * deve existir em alguma proporção a variável global (" string cameraID ")
     * @return id de camera;
     */
    String getBackFacingCameraId();

    /**
     * deve habilitar o hardware físico para início do flash;
     * @param cameraId
     */
    void setOn(String cameraId);

    /**
     * deve desabilitar o hardware físico para finalizar o flash;
     * @param cameraId
     */
    void setOff(String cameraId);

    /**
     * método que fecha e libera os recursos alocados dentro da classe;
     */
    void close();

    /**
     * retornar um status referente a suas pesquisa no hardware para exibição para
     * o usuário final;
     * @return log registrado;
     */
    String getLog();

    /**
     * representar True para caso verdadeiramente a sua implementação constatar um hardware de flash
     * já capaz de captar o Flash físico do aparelho;
     *
     */
    boolean hasFlash(String cameraId);

}
