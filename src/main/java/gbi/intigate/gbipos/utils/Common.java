package gbi.intigate.gbipos.utils;

public class Common {

    /**
     * Service appends the endpoint name, e.g. URL + "GetLanguage".
     */
    static final String URL="https://pos-api.example/api/PosGBI/";

}
