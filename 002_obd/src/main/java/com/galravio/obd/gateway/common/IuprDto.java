/*
 * Holds eighteen integer counters as a Lombok data object with generated accessors, equality and
 * both constructors.
 */
package com.galravio.obd.gateway.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class IuprDto {
    /**
     * All-arguments constructor takes these in this declaration order; no-argument construction
     * leaves each zero.
     */
    private int omcec,icc,ncmcc,ncmcec,nsmccc,nscmcec,nmccc,nmcec,pfmccc,pfmcec,egsmcc,egsmcec,
            eavmccc,eavmcec,bpmccc,bpmcec,fmccc,fmcec;
}
