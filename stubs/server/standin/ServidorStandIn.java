// Stand-in for the three servers the app talks to and that cannot be reached here: the company's
// kbusrest API (Comunicacion.urlServer), the route-list host https://resources.transit.example
// (hard-coded in PresenterRutaCiudad) and the reverse geocoder (Comunicacion.urlServerDireccion).
// It runs in its own JVM (see Lanzador): HTTP on 127.0.0.1:PORT for the API and the geocoder,
// HTTPS on 127.0.0.1:443 for the route list. Every answer is computed from one city's data file.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorStandIn implements HttpHandler {

    static final String API = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.";
    static final String RUTAS = "/bus/trazadoRuta/rutasEmpresaTrazado";
    static final double VELOCIDAD_BUS = 20 / 3.6;   // m/s
    static final double VELOCIDAD_PIE = 1.2;        // m/s
    static final Gson GSON = new Gson();

    // The data file
    static class Ciudad {
        int cooperativa;
        int version;
        List<Ruta> rutas;
        List<Vehiculo> buses;
        Map<String, List<String>> horarios;
        List<Esquina> esquinas;
    }

    // RutaAux and SubRuta as the app reads them
    static class Ruta {
        int idRuta;
        String codigo;
        String ruta;
        String color;
        int sentido;
        List<SubRuta> subRutas;
    }

    static class SubRuta {
        int idRuta;
        String codigo;
        String ruta;
        String color;
        String colorV;
        int sentido;
        List<Punto> trazado;
        List<Parada> paradas;
    }

    static class Punto {
        double lat;
        double lon;
        int regreso;
    }

    static class Parada {
        int idEstacion;
        String estacion;
        double latitud;
        double longitud;
    }

    static class Vehiculo {
        int idRuta;
        String placa;
        double lat;
        double lon;
    }

    static class Esquina {
        String st1;
        String st2;
        double lat;
        double lon;
    }

    static class Bus {
        int tiempo;
        int distancia;
        String registro;
        double latitud;
        double longitud;
    }

    static class Denuncia {
        Integer idCooperativa;
        String placa;
        String cedula;
        String correo;
        String denuncia;
    }

    // Where a point falls on a closed trace: metres from its first point, segment, foot point
    static class Proyeccion {
        double metros;
        int segmento;
        double lat;
        double lon;
    }

    private final Ciudad ciudad;
    final List<Map<String, String>> sugerencias = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final List<Denuncia> denuncias = Collections.synchronizedList(new ArrayList<Denuncia>());

    ServidorStandIn(Ciudad ciudad) {
        this.ciudad = ciudad;
    }

    /**
     * Arguments: data file (stubs/server/ciudad.json), HTTP port (8089), key store for the HTTPS
     * host (target/standin.jks, made by the build), all relative to the working directory.
     */
    public static void main(String[] args) throws Exception {
        String datos = args.length > 0 ? args[0] : "stubs/server/ciudad.json";
        int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        String almacen = args.length > 2 ? args[2] : "target/standin.jks";
        Ciudad ciudad;
        try (Reader r = new InputStreamReader(new FileInputStream(datos), StandardCharsets.UTF_8)) {
            ciudad = GSON.fromJson(r, Ciudad.class);
        }
        ServidorStandIn servidor = new ServidorStandIn(ciudad);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", servidor);
        http.setExecutor(Executors.newCachedThreadPool());

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(almacen)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(RUTAS, servidor);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();
        System.out.println("Stand-in server: http://127.0.0.1:" + puerto + "/ and https://resources.transit.example (127.0.0.1:443), data " + datos);
    }

    @Override
    public void handle(HttpExchange he) throws IOException {
        String ruta = he.getRequestURI().getPath();
        String cuerpo = new String(he.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object respuesta;
        try {
            Map<String, String> f = formulario(he.getRequestURI().getRawQuery());
            if (!ruta.equals(API + "historic.denuncias/registrar")) {
                f.putAll(formulario(cuerpo));
            }
            respuesta = responder(ruta, f, cuerpo);
        } catch (IllegalArgumentException ex) {
            respuesta = mapa("e", 0, "msj", ex.getMessage());
        }
        System.out.println(he.getRequestMethod() + " " + ruta + " " + (respuesta == null ? 404 : 200));
        if (respuesta == null) {
            he.sendResponseHeaders(404, -1);
            he.close();
            return;
        }
        byte[] json = GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        he.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        he.sendResponseHeaders(200, json.length);
        try (OutputStream os = he.getResponseBody()) {
            os.write(json);
        }
    }

    /**
     * The answer for one path (null: unknown path).
     */
    Object responder(String ruta, Map<String, String> f, String cuerpo) {
        switch (ruta) {
            case RUTAS:
                if (entero(f, "id_cooperativa") != ciudad.cooperativa) {
                    return mapa("en", 0, "data", new ArrayList<>());
                }
                return mapa("en", 1, "data", ciudad.rutas);
            case API + "logic.tablasempresas/tablasEmpresa": {
                List<Object> tablas = new ArrayList<>();
                if (entero(f, "id_cooperativa") == ciudad.cooperativa) {
                    tablas.add(mapa("id", 1, "version", ciudad.version));
                }
                return tablas;
            }
            case API + "logic.ultimodatoskps/proximoVehiculo":
                return proximoVehiculo(entero(f, "id_parada"));
            case API + "logic.vehiculos/informacionEmpresa":
                return busPorPlaca(entero(f, "id_cooperativa"), texto(f, "placa"));
            case API + "logic.ultimodatoskps/posicion": {
                SubRuta s = subRuta(entero(f, "id_ruta"));
                if (s == null) {
                    return mapa("e", 0, "data", new ArrayList<>());
                }
                List<Object> posiciones = new ArrayList<>();
                for (Vehiculo v : ciudad.buses) {
                    if (v.idRuta == s.idRuta) {
                        posiciones.add(mapa("lat", v.lat, "lon", v.lon, "reg", v.placa));
                    }
                }
                return mapa("e", 1, "data", posiciones);
            }
            case API + "logic.ultimodatoskps/vehiculoEstacionRut": {
                int idParada = entero(f, "id_parada");
                SubRuta s = subRuta(entero(f, "id_ruta"));
                if (s == null || indice(s, idParada) < 0) {
                    return mapa("e", 0);
                }
                List<Bus> buses = busesHacia(s, s.paradas.get(indice(s, idParada)));
                return mapa("e", 1, "data", buses.isEmpty() ? null : buses.get(0));
            }
            case API + "historic.comentariosiu/registrar": {
                Map<String, String> sugerencia = new LinkedHashMap<>();
                for (String campo : new String[]{"id_ciudades", "id_usuarios", "latitud", "longitud", "sugerencia"}) {
                    sugerencia.put(campo, texto(f, campo));
                }
                // The address is optional: the user may leave it blank.
                sugerencia.put("direccion", f.getOrDefault("direccion", ""));
                sugerencias.add(sugerencia);
                return mapa("e", 1, "msj", "Gracias, su sugerencia fue registrada.");
            }
            case API + "logic.planificacionViaje/viaje2":
                return viaje(entero(f, "id_ruta"), entero(f, "id_parada_ini"), entero(f, "id_parada_fin"),
                        real(f, "latitud1"), real(f, "longitud1"), real(f, "latitud2"), real(f, "longitud2"));
            case API + "historic.denuncias/registrar":
                try {
                    return denuncia(GSON.fromJson(cuerpo, Denuncia.class));
                } catch (JsonParseException ex) {
                    return mapa("e", 0, "msj", "Denuncia no valida");
                }
            case API + "logic.planificacionViaje/trayectoTrazado": {
                SubRuta s = subRuta(entero(f, "id_ruta"));
                int ini = s == null ? -1 : indice(s, entero(f, "id_parada_ini"));
                int fin = s == null ? -1 : indice(s, entero(f, "id_parada_fin"));
                if (ini < 0 || fin <= ini) {
                    return mapa("e", 0, "data", new ArrayList<>());
                }
                return mapa("e", 1, "data", Collections.singletonList(
                        mapa("trazadoRuta", tramo(s, s.paradas.get(ini), s.paradas.get(fin)))));
            }
            case API + "logic.planificacionViaje/trajectosEmpresa":
                return trayectos(entero(f, "id_cooperativa"), real(f, "latitud1"), real(f, "longitud1"),
                        real(f, "latitud2"), real(f, "longitud2"), entero(f, "radio"), entero(f, "radio2"));
            case API + "logic.linearutas/trazado": {
                List<Object> puntos = new ArrayList<>();
                if (entero(f, "id_cooperativa") == ciudad.cooperativa) {
                    for (SubRuta s : subRutas()) {
                        for (Punto p : s.trazado) {
                            puntos.add(mapa("idRuta", s.idRuta, "lat", p.lat, "lon", p.lon, "regreso", p.regreso));
                        }
                    }
                }
                return puntos;
            }
            case API + "logic.estacionrutas/listar": {
                SubRuta s = subRuta(entero(f, "id_ruta"));
                if (s == null) {
                    return mapa("e", 0, "data", new ArrayList<>());
                }
                return mapa("e", 1, "data", s.paradas);
            }
            case API + "logic.estaciones/estacionRangoEmpresa":
                return paradasCercanas(entero(f, "id_cooperativa"), real(f, "latitud"), real(f, "longitud"), entero(f, "radio"));
            case API + "logic.rutas/horariosRutas": {
                SubRuta s = subRuta(entero(f, "id_ruta"));
                if (s == null) {
                    return mapa("e", 0, "data", new ArrayList<>());
                }
                List<String> horas = ciudad.horarios.get(String.valueOf(s.idRuta));
                return mapa("e", 1, "data", horas == null ? new ArrayList<>() : horas);
            }
            case "/direccion":
                return esquina(real(f, "lat"), real(f, "lon"));
            default:
                return null;
        }
    }

    /**
     * The routes through a stop, each with its buses ordered by their time to the stop.
     */
    Object proximoVehiculo(int idParada) {
        List<Object> rutas = new ArrayList<>();
        for (SubRuta s : subRutas()) {
            int i = indice(s, idParada);
            if (i >= 0) {
                rutas.add(mapa("ruta", s.ruta, "color", s.color, "sentido", s.sentido, "vehiculo", busesHacia(s, s.paradas.get(i))));
            }
        }
        return mapa("e", rutas.isEmpty() ? 0 : 1, "data", rutas);
    }

    Object busPorPlaca(int idCooperativa, String placa) {
        if (idCooperativa != ciudad.cooperativa) {
            return mapa("e", 0, "msj", "Cooperativa desconocida: " + idCooperativa);
        }
        String buscada = placa.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        for (Vehiculo v : ciudad.buses) {
            if (v.placa.replaceAll("[^A-Za-z0-9]", "").equals(buscada)) {
                Bus b = new Bus();
                b.registro = v.placa;
                b.latitud = v.lat;
                b.longitud = v.lon;
                return mapa("e", 1, "msj", "", "data", b);
            }
        }
        return mapa("e", 0, "msj", "No hay un bus con la placa " + placa);
    }

    /**
     * Steps of a trip on one route: walk to the boarding stop, the bus between the two stops, walk
     * to the destination. Each walk carries the stop it connects as latFin/lonFin, as the app takes
     * the first step's point as the boarding stop and the last step's as the alighting stop.
     */
    Object viaje(int idRuta, int idParadaIni, int idParadaFin, double lat1, double lon1, double lat2, double lon2) {
        SubRuta s = subRuta(idRuta);
        int ini = s == null ? -1 : indice(s, idParadaIni);
        int fin = s == null ? -1 : indice(s, idParadaFin);
        if (ini < 0 || fin <= ini) {
            return mapa("e", 0, "data", new ArrayList<>());
        }
        Parada subida = s.paradas.get(ini);
        Parada bajada = s.paradas.get(fin);
        List<Bus> buses = busesHacia(s, subida);
        Bus bus = buses.isEmpty() ? new Bus() : buses.get(0);
        if (bus.registro == null) {
            bus.registro = "";
        }
        List<Object> pasos = new ArrayList<>();
        pasos.add(mapa("latFin", subida.latitud, "lonFin", subida.longitud, "tt", 1,
                "trazadoRuta", List.of(punto(lat1, lon1, 0), punto(subida.latitud, subida.longitud, 0))));
        pasos.add(mapa("latFin", bajada.latitud, "lonFin", bajada.longitud, "tt", 2,
                "trazadoRuta", tramo(s, subida, bajada), "vehiculo", bus,
                "paradas", s.paradas.subList(ini, fin + 1)));
        pasos.add(mapa("latFin", bajada.latitud, "lonFin", bajada.longitud, "tt", 1,
                "trazadoRuta", List.of(punto(bajada.latitud, bajada.longitud, 0), punto(lat2, lon2, 0))));
        return mapa("e", 1, "data", pasos);
    }

    Object denuncia(Denuncia d) {
        if (d == null || d.idCooperativa == null) {
            return mapa("e", 0, "msj", "Falta el campo idCooperativa");
        }
        if (d.idCooperativa != ciudad.cooperativa) {
            return mapa("e", 0, "msj", "Cooperativa desconocida: " + d.idCooperativa);
        }
        String[][] campos = {{"placa", d.placa}, {"cedula", d.cedula}, {"correo", d.correo}, {"denuncia", d.denuncia}};
        for (String[] campo : campos) {
            if (campo[1] == null || campo[1].trim().isEmpty()) {
                return mapa("e", 0, "msj", "Falta el campo " + campo[0]);
            }
        }
        denuncias.add(d);
        return mapa("e", 1, "msj", "Su denuncia sobre el bus " + d.placa + " fue registrada.");
    }

    /**
     * For each route, the pair of stops (boarding within radio of point 1, alighting later on the
     * route within radio2 of point 2) with the shortest trip: walking plus riding.
     */
    Object trayectos(int idCooperativa, double lat1, double lon1, double lat2, double lon2, int radio, int radio2) {
        if (idCooperativa != ciudad.cooperativa) {
            return mapa("e", 0, "msj", "Cooperativa desconocida: " + idCooperativa, "data", new ArrayList<>());
        }
        List<Map<String, Object>> lista = new ArrayList<>();
        for (SubRuta s : subRutas()) {
            int mejorIni = -1;
            int mejorFin = -1;
            double mejor = Double.MAX_VALUE;
            for (int i = 0; i < s.paradas.size(); i++) {
                Parada a = s.paradas.get(i);
                double pie1 = distancia(lat1, lon1, a.latitud, a.longitud);
                if (pie1 > radio) {
                    continue;
                }
                for (int j = i + 1; j < s.paradas.size(); j++) {
                    Parada b = s.paradas.get(j);
                    double pie2 = distancia(b.latitud, b.longitud, lat2, lon2);
                    if (pie2 > radio2) {
                        continue;
                    }
                    double t = (pie1 + pie2) / VELOCIDAD_PIE + recorrido(s, a, b) / VELOCIDAD_BUS;
                    if (t < mejor) {
                        mejor = t;
                        mejorIni = i;
                        mejorFin = j;
                    }
                }
            }
            if (mejorIni >= 0) {
                Ruta r = new Ruta();
                r.idRuta = s.idRuta;
                r.codigo = s.codigo;
                r.ruta = s.ruta;
                r.color = s.color;
                r.sentido = s.sentido;
                List<Bus> buses = busesHacia(s, s.paradas.get(mejorIni));
                lista.add(mapa("ruta", r, "rutaFin", r, "paradaIni", s.paradas.get(mejorIni),
                        "paradaFin", s.paradas.get(mejorFin), "tViaje", (int) Math.round(mejor),
                        "tProximoVehiculo", buses.isEmpty() ? 0 : buses.get(0).tiempo));
            }
        }
        if (lista.isEmpty()) {
            return mapa("e", 0, "msj", "No hay una ruta de bus entre el origen y el destino elegidos.", "data", lista);
        }
        lista.sort(Comparator.comparingInt(t -> (Integer) t.get("tViaje")));
        return mapa("e", 1, "msj", "", "data", lista);
    }

    Object paradasCercanas(int idCooperativa, final double lat, final double lon, int radio) {
        if (idCooperativa != ciudad.cooperativa) {
            return mapa("e", 0, "data", new ArrayList<>());
        }
        Map<Integer, Parada> paradas = new LinkedHashMap<>();
        for (SubRuta s : subRutas()) {
            for (Parada p : s.paradas) {
                if (distancia(lat, lon, p.latitud, p.longitud) <= radio) {
                    paradas.put(p.idEstacion, p);
                }
            }
        }
        List<Parada> cercanas = new ArrayList<>(paradas.values());
        cercanas.sort(Comparator.comparingDouble(p -> distancia(lat, lon, p.latitud, p.longitud)));
        return mapa("e", 1, "data", cercanas);
    }

    /**
     * The two streets of the corner nearest to the point.
     */
    Object esquina(double lat, double lon) {
        Esquina cerca = null;
        for (Esquina e : ciudad.esquinas) {
            if (cerca == null || distancia(lat, lon, e.lat, e.lon) < distancia(lat, lon, cerca.lat, cerca.lon)) {
                cerca = e;
            }
        }
        return cerca == null ? mapa() : mapa("st1", cerca.st1, "st2", cerca.st2);
    }

    /**
     * The route's buses with their distance and time to the stop along the trace, nearest first.
     */
    List<Bus> busesHacia(SubRuta s, Parada p) {
        double parada = proyectar(s.trazado, p.latitud, p.longitud).metros;
        List<Bus> buses = new ArrayList<>();
        for (Vehiculo v : ciudad.buses) {
            if (v.idRuta == s.idRuta) {
                double d = adelante(s, proyectar(s.trazado, v.lat, v.lon).metros, parada);
                Bus b = new Bus();
                b.tiempo = (int) Math.round(d / VELOCIDAD_BUS);
                b.distancia = (int) Math.round(d);
                b.registro = v.placa;
                b.latitud = v.lat;
                b.longitud = v.lon;
                buses.add(b);
            }
        }
        buses.sort(Comparator.comparingInt(b -> b.tiempo));
        return buses;
    }

    /**
     * Metres travelled along the route from stop a to stop b.
     */
    double recorrido(SubRuta s, Parada a, Parada b) {
        return adelante(s, proyectar(s.trazado, a.latitud, a.longitud).metros,
                proyectar(s.trazado, b.latitud, b.longitud).metros);
    }

    /**
     * The trace from stop a to stop b, going forward (the trace is closed: its last point joins
     * its first).
     */
    List<Punto> tramo(SubRuta s, Parada a, Parada b) {
        List<Punto> t = s.trazado;
        Proyeccion pa = proyectar(t, a.latitud, a.longitud);
        Proyeccion pb = proyectar(t, b.latitud, b.longitud);
        List<Punto> puntos = new ArrayList<>();
        agregar(puntos, punto(pa.lat, pa.lon, t.get(pa.segmento).regreso));
        if (pa.segmento != pb.segmento || pb.metros < pa.metros) {
            int j = pa.segmento;
            do {
                j = (j + 1) % t.size();
                agregar(puntos, t.get(j));
            } while (j != pb.segmento);
        }
        agregar(puntos, punto(pb.lat, pb.lon, t.get(pb.segmento).regreso));
        return puntos;
    }

    // Adds the point unless it repeats the last one (a stop on a trace point)
    static void agregar(List<Punto> puntos, Punto p) {
        Punto u = puntos.isEmpty() ? null : puntos.get(puntos.size() - 1);
        if (u == null || u.lat != p.lat || u.lon != p.lon || u.regreso != p.regreso) {
            puntos.add(p);
        }
    }

    /**
     * Forward distance from position a to position b on the route's closed trace.
     */
    static double adelante(SubRuta s, double a, double b) {
        return b >= a ? b - a : b - a + largo(s.trazado);
    }

    static double largo(List<Punto> t) {
        double d = 0;
        for (int i = 0; i < t.size(); i++) {
            Punto p = t.get(i);
            Punto q = t.get((i + 1) % t.size());
            d += distancia(p.lat, p.lon, q.lat, q.lon);
        }
        return d;
    }

    /**
     * The foot of the point on the nearest segment of the closed trace (a flat local projection is
     * plenty at city scale).
     */
    static Proyeccion proyectar(List<Punto> t, double lat, double lon) {
        Proyeccion mejor = null;
        double mejorDist = Double.MAX_VALUE;
        double metros = 0;
        double k = Math.cos(Math.toRadians(lat));
        for (int i = 0; i < t.size(); i++) {
            Punto p = t.get(i);
            Punto q = t.get((i + 1) % t.size());
            double dx = (q.lon - p.lon) * k;
            double dy = q.lat - p.lat;
            double l2 = dx * dx + dy * dy;
            double u = l2 == 0 ? 0 : ((lon - p.lon) * k * dx + (lat - p.lat) * dy) / l2;
            u = Math.max(0, Math.min(1, u));
            double fLat = p.lat + u * (q.lat - p.lat);
            double fLon = p.lon + u * (q.lon - p.lon);
            double d = distancia(lat, lon, fLat, fLon);
            double segmento = distancia(p.lat, p.lon, q.lat, q.lon);
            if (d < mejorDist) {
                mejorDist = d;
                mejor = new Proyeccion();
                mejor.metros = metros + u * segmento;
                mejor.segmento = i;
                mejor.lat = fLat;
                mejor.lon = fLon;
            }
            metros += segmento;
        }
        return mejor;
    }

    /**
     * Haversine distance in metres.
     */
    static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Punto punto(double lat, double lon, int regreso) {
        Punto p = new Punto();
        p.lat = lat;
        p.lon = lon;
        p.regreso = regreso;
        return p;
    }

    List<SubRuta> subRutas() {
        List<SubRuta> todas = new ArrayList<>();
        for (Ruta r : ciudad.rutas) {
            todas.addAll(r.subRutas);
        }
        return todas;
    }

    SubRuta subRuta(int idRuta) {
        for (SubRuta s : subRutas()) {
            if (s.idRuta == idRuta) {
                return s;
            }
        }
        return null;
    }

    static int indice(SubRuta s, int idParada) {
        for (int i = 0; i < s.paradas.size(); i++) {
            if (s.paradas.get(i).idEstacion == idParada) {
                return i;
            }
        }
        return -1;
    }

    static Map<String, Object> mapa(Object... claveValor) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) {
            m.put((String) claveValor[i], claveValor[i + 1]);
        }
        return m;
    }

    /**
     * Form fields (application/x-www-form-urlencoded) or a query string.
     */
    static Map<String, String> formulario(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            String clave = i < 0 ? par : par.substring(0, i);
            String valor = i < 0 ? "" : par.substring(i + 1);
            m.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String texto(Map<String, String> f, String campo) {
        String v = f.get(campo);
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalArgumentException("Falta el campo " + campo);
        }
        return v.trim();
    }

    static int entero(Map<String, String> f, String campo) {
        try {
            return Integer.parseInt(texto(f, campo));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Campo no valido: " + campo);
        }
    }

    static double real(Map<String, String> f, String campo) {
        try {
            return Double.parseDouble(texto(f, campo));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Campo no valido: " + campo);
        }
    }
}
