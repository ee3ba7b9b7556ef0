/*
 * Three game test phases: setup, running and finished.
 */
package com.miderio.ucshield.ui.components

enum class GameTestState { SETUP, RUNNING, FINISHED }
