/*
 * An empty concrete subclass of BaseComponent that inherits all its behaviour unchanged.
 */
package com.mibelor.maid.main;

import com.mibelor.maid.main.component.BaseComponent;

public class DefaultComponent extends BaseComponent {
}
