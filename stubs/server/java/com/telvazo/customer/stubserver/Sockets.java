// Stand-in for the app's backend socket.io server (Socket.IO v2 / Engine.IO 3): a room per ride, status, location and chat events.
package com.telvazo.customer.stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.telvazo.customer.stubserver.Store.s;

/**
 * Runs a netty-socketio server on a free loopback port, so only clients on the same machine can
 * reach it. Each handler locks the StubServer instance, so events touching the shared Store run
 * one at a time with any other code that locks the same object.
 */
class Sockets {
    final StubServer server;
    final Store store;
    final int port;
    final SocketIOServer io;

    Sockets(StubServer server) {
        this.server = server;
        this.store = server.store;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        // under java.vm.name=Dalvik netty takes itself for Android, and compressed polling replies then fail silently
        c.setHttpCompression(false);
        c.setWebsocketCompression(false);
        io = new SocketIOServer(c);
        io.addEventListener("join_room", Map.class, (client, data, ack) -> room(client, data, true));
        io.addEventListener("leave_room", Map.class, (client, data, ack) -> room(client, data, false));
        io.addEventListener("ride_status", Map.class, (client, data, ack) -> {
            synchronized (server) {
                JsonObject ride = ride(client, data, "ride_status");
                if (ride != null) client.sendEvent("ride_status", payload(ride));
            }
        });
        io.addEventListener("chat_message", Map.class, (client, data, ack) -> {
            synchronized (server) {
                server.log("IO chat_message ride " + data.get("ride_id"));
                JsonObject ride = Store.find(store.rides, "id", String.valueOf(data.get("ride_id")));
                String text = String.valueOf(data.get("message")).trim();
                boolean ok = ride != null && s(ride, "customer_id").equals(String.valueOf(data.get("from")))
                        && !s(ride, "driver_id").isEmpty() && !text.isEmpty() && !"null".equals(text);
                if (ok) server.chat(ride, "customer", text);
                ack.sendAckData(Map.of("flag", ok ? 1 : 0));
            }
        });
        io.start();
    }

    String url() {
        return "http://127.0.0.1:" + port;
    }

    /** join_room / leave_room: the customer's socket enters or leaves the ride's room; the room hears user_join / user_left. */
    void room(SocketIOClient client, Map<?, ?> data, boolean join) {
        synchronized (server) {
            JsonObject ride = ride(client, data, join ? "join_room" : "leave_room");
            if (ride == null) return;
            String room = "ride" + s(ride, "id");
            if (join) client.joinRoom(room);
            else client.leaveRoom(room);
            Map<String, Object> inner = new LinkedHashMap<>(), msg = new LinkedHashMap<>();
            List<String> members = members(ride);
            inner.put("ride_id", s(ride, "id"));
            inner.put("user_count", members.size());
            inner.put("user_socket_id", members);
            msg.put("socket_id", client.getSessionId().toString());
            msg.put("data", inner);
            io.getRoomOperations(room).sendEvent(join ? "user_join" : "user_left", msg);
            if (!join) client.sendEvent("user_left", msg);
        }
    }

    /** The ride named in an event, if the event's access token belongs to its customer; an unknown token hears user_not_exist. */
    JsonObject ride(SocketIOClient client, Map<?, ?> data, String event) {
        server.log("IO " + event + " ride " + data.get("ride_id"));
        JsonObject user = store.userByToken(String.valueOf(data.get("access_token")));
        if (user == null) {
            client.sendEvent("user_not_exist");
            return null;
        }
        JsonObject ride = Store.find(store.rides, "id", String.valueOf(data.get("ride_id")));
        return ride != null && s(ride, "customer_id").equals(s(user, "id")) ? ride : null;
    }

    /** Socket ids in the ride's room, plus the driver while one is on the ride (the driver is played by the server). */
    List<String> members(JsonObject ride) {
        List<String> ids = new ArrayList<>();
        for (SocketIOClient c : io.getRoomOperations("ride" + s(ride, "id")).getClients()) ids.add(c.getSessionId().toString());
        if (List.of("accepted", "arrived", "started", "pre-accepted").contains(s(ride, "status"))) ids.add("driver" + s(ride, "driver_id"));
        return ids;
    }

    static Map<String, Object> payload(JsonObject ride) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ride_id", s(ride, "id"));
        m.put("orderId", "telvazo" + s(ride, "id"));
        m.put("status", s(ride, "status"));
        m.put("payment_status", s(ride, "payment_status"));
        return m;
    }

    void emit(JsonObject ride, String event, Map<String, Object> data) {
        server.log("IO emit " + event + " ride " + s(ride, "id"));
        io.getRoomOperations("ride" + s(ride, "id")).sendEvent(event, data);
    }

    int roomSize(int rideId) {
        return io.getRoomOperations("ride" + rideId).getClients().size();
    }
}
