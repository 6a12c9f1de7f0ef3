/*
 * Read-only data for a service shop page: contact details, coordinates as strings, score,
 * distance, payment count, slide picture addresses and the lease stock. Battery rows sit one level
 * down and are reached through getLease_stocks().getList(); either step can be null when the
 * server omits it.
 */
package com.evlador.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Service shop page: the shop, its pictures and the batteries in stock for lease.
 */
public class ShopDetailEntity implements Serializable {
    private String id;
    private String service_name;
    private String detail_address;
    private String mobile;
    private String lat;
    private String lng;
    private String score;
    private String distance;
    private String lease_payments_num;
    private List<String> slide_picture;
    private LeaseStocksBean lease_stocks;

    public String getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getScore() {
        return score;
    }

    public String getDistance() {
        return distance;
    }

    public String getLease_payments_num() {
        return lease_payments_num;
    }

    public List<String> getSlide_picture() {
        return slide_picture;
    }

    public LeaseStocksBean getLease_stocks() {
        return lease_stocks;
    }

    /**
     * Wraps the battery list in its own object to mirror the nested JSON. It implements
     * Serializable because Java serialization of the page entity throws NotSerializableException
     * if any object it holds does not.
     */
    public static class LeaseStocksBean implements Serializable {
        private List<BatteryBean> list;

        public List<BatteryBean> getList() {
            return list;
        }

        /**
         * One battery in stock, identified by id and sku, with brand and name as text.
         */
        public static class BatteryBean implements Serializable {
            private String id;
            private String brand;
            private String name;
            private String sku;

            public String getId() {
                return id;
            }

            public String getBrand() {
                return brand;
            }

            public String getName() {
                return name;
            }

            public String getSku() {
                return sku;
            }
        }
    }
}
