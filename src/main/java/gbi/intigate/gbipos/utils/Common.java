package gbi.intigate.gbipos.utils;

public class Common {

    /**
     * Service appends the endpoint name, e.g. URL + "GetLanguage". The system property
     * gbipos.api.url overrides the address at run time.
     */
    static final String URL=System.getProperty("gbipos.api.url", "https://pos-api.example/api/PosGBI/");

}
