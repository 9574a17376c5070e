/*
 * Carries one login record's collection time, sequence number and SIM as a Lombok data object.
 */
package com.galravio.obd.gateway.common;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ObdDefLogin {
    Date collectDate;
    int sequenceId;//传递序号
    String sim;
}
