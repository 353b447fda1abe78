/*
 * Catalog of socket message types. Each nested class extends SocketMessageProtocol and fixes its
 * cmd number, so a caller picks the class and supplies only the header key and a string body. Cmds
 * run 100 for the heartbeat and 201 to 208 for game messages. GetUserGameMsg, GetGameConfigMsg and
 * ActiveReportMsg also pin a message id, GameReportMsg and AdReportMsg take it from isImportant,
 * and the rest leave it at 0.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class SocketMessageEnums implements Serializable {
    //服务器心跳
    public static class HeartBeatMsg extends SocketMessageProtocol implements Serializable {
        public HeartBeatMsg() {
            // Header 0 and an empty body, so the message carries no payload.
            super((short) 100, 0, new byte[]{});
        }
    }

    //游戏 - 登录
    public static class LoginMsg extends SocketMessageProtocol implements Serializable {
        public LoginMsg(int header, String body) {
            // getBytes uses the platform default charset, which is UTF-8 on Android, and throws
            // NullPointerException if body is null; the same holds for every class below.
            super((short) 201, header, body.getBytes());
        }
    }
    //游戏 - 激活上报
    public static class ActiveReportMsg extends SocketMessageProtocol implements Serializable {
        public ActiveReportMsg(int header, String body) {
            // Fixed message id 10088.
            super((short) 208, header, 10088, body.getBytes());
        }
    }

    //游戏 - 游戏上报事件
    public static class GameReportMsg extends SocketMessageProtocol implements Serializable {
        /**
         * isImportant becomes the message id; cmd 202 is fixed.
         */
        public GameReportMsg(int header, int isImportant, String body) {
            super((short) 202, header, isImportant, body.getBytes());
        }
    }
    //游戏 - 游戏上报事件 -广告上报
    public static class AdReportMsg extends SocketMessageProtocol implements Serializable {
        public AdReportMsg(int header, int isImportant, String body) {
            super((short) 203, header, isImportant, body.getBytes());
        }
    }


    //游戏 - 保存用户数据
    public static class SaveUserInfoMsg extends SocketMessageProtocol implements Serializable {
        public SaveUserInfoMsg(int header, String body) {
            super((short) 204, header, body.getBytes());
        }
    }

    //游戏 - 获取用户数据
    public static class GetUserGameMsg extends SocketMessageProtocol implements Serializable {
        public GetUserGameMsg(int header, String body) {
            super((short) 205, header, 10086, body.getBytes());
        }
    }

    /**
     * 0xCE is 206, the slot between the 205 and 207 used by the neighbouring classes.
     */
    private static final short CMD_APP_OF_SAVE_GAME_CONFIG = 0xCE;               ///< (APP) 保存游戏配置
    //游戏 - 保存游戏配置
    public static class SaveGameConfigMsg extends SocketMessageProtocol implements Serializable {
        public SaveGameConfigMsg(int header, String body) {
            super(CMD_APP_OF_SAVE_GAME_CONFIG, header, body.getBytes());
        }
    }

    //游戏 - 获取游戏配置
    public static class GetGameConfigMsg extends SocketMessageProtocol implements Serializable {
        public GetGameConfigMsg(int header, String body) {
            // Fixed message id 10087.
            super((short) 207, header, 10087, body.getBytes());
        }
    }
}
